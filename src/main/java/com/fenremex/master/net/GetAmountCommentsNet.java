/*
 * Fetches one page of comments for a uid and category. The paging values go into the BaseNet post,
 * and Gson maps the JSON reply onto the nested AmountCommentsList, which adds the totals and the
 * comment list to the base result fields. Any failure returns null.
 */
package com.fenremex.master.net;

import com.google.gson.Gson;
import com.fenremex.base.util.DLog;
import com.fenremex.master.model.AmountCommens;
import com.fenremex.master.model.BaseResultInfo;

import java.util.List;

import org.json.JSONObject;

/**<p>
 * 获取评论列表<p>
 * From File:com/fenremex/master/net/<p>
 * 
 */
public class GetAmountCommentsNet {
	/**最原始请求标识*/
	public static final String REQUEST_TAG = "/main/shifu/commentlist";
//-----------------------------業務請求方法-----------------------------//

	public static AmountCommentsList getAmountCommentsList(String uid, String classify, int pageIndex, int pageSize) {
		AmountCommentsList resultData = null;
		try {
			JSONObject jsonparam = BaseNet.getBaseJSON(REQUEST_TAG);
			jsonparam.put("uid", uid);
			jsonparam.put("classify", classify);
			// Paging values are posted as text, so pageIndex 2 and pageSize 10 appear in the form
			// body as pageIndex=2 and pageSize=10.
			jsonparam.put("pageSize", pageSize);
			jsonparam.put("pageIndex", pageIndex);
			JSONObject resultJson = BaseNet.doRequest(REQUEST_TAG, jsonparam);
			resultData = parseData(resultJson.toString());
		} catch (Exception e) {
			DLog.e("GetAmountCommentsNet", "#getAmountCommentsList", e);
		}
		return resultData;
	}
//-----------------------------取业务数据方法-----------------------------//
	private static AmountCommentsList parseData(String json) {
		 Gson gson = new Gson();
		 return gson.fromJson(json, AmountCommentsList.class);
	}
	
	/**
	 * Gson fills count, myAllCount and data from the reply fields of the same names, on top of the
	 * BaseResultInfo fields.
	 */
	public  class AmountCommentsList extends BaseResultInfo{
		private static final long serialVersionUID = -4996564803575490997L;
		/**总条数*/
		private int count;
		/**我的评论总条数*/
		private int myAllCount;
		/** 评论表 */
		private List<AmountCommens> data;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public int getMyAllCount() {
			return myAllCount;
		}
		public void setMyAllCount(int myAllCount) {
			this.myAllCount = myAllCount;
		}
		
		public List<AmountCommens> getData() {
			return data;
		}
		public void setData(List<AmountCommens> data) {
			this.data = data;
		}
	}
}
