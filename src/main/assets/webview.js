(function(){if(window.head&&window.head.showTitle){window.head.showTitle(document.title);}})();
