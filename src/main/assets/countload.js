javascript:(function(){
var text=window.recordlistener?window.recordlistener.getRecord():'';
if(!text){return;}
var el=document.getElementById('readCount');
if(!el){el=document.createElement('div');el.id='readCount';el.style.cssText='padding:12px;color:#999;font-size:14px;text-align:right;';document.body.appendChild(el);}
el.textContent=text;
})();
