/* Runs the auto login steps in the page. WebViewContainer injects this once the page has loaded and
   calls notifyJscriptStart(commands, step, timeout); each step is reported to
   nativeObject.onJsNotify as {step, msg}: notify_step, completed, failed or find_captcha. */
(function () {
  if (window.notifyJscriptStart) { return; }
  function notify(step, msg) {
    window.nativeObject.onJsNotify(JSON.stringify({ step: step, msg: msg }));
  }
  function find(target) {
    if (!target) { return null; }
    var i = target.indexOf('=');
    var kind = i > 0 ? target.substring(0, i) : 'css';
    var value = i > 0 ? target.substring(i + 1) : target;
    try {
      switch (kind) {
        case 'id': return document.getElementById(value);
        case 'name': return document.getElementsByName(value)[0] || null;
        case 'xpath': return document.evaluate(value, document, null, 9, null).singleNodeValue;
        case 'css': return document.querySelector(value);
        default: return document.querySelector(target);
      }
    } catch (e) {
      return null;
    }
  }
  function fire(el, type) {
    var event = document.createEvent('HTMLEvents');
    event.initEvent(type, true, true);
    el.dispatchEvent(event);
  }
  function run(cmd, el) {
    switch (cmd.command) {
      case 'type':
        el.focus();
        el.value = cmd.value;
        fire(el, 'input');
        fire(el, 'change');
        return true;
      case 'click':
      case 'clickAndWait':
        el.click();
        return true;
      case 'submit':
        (el.form || el).submit();
        return true;
      default:
        return true;
    }
  }
  /* runs the commands from index step on; a command whose element is not there yet is retried
     until timeout ms have passed */
  window.notifyJscriptStart = function (commands, step, timeout) {
    var started = new Date().getTime();
    function next(i) {
      if (i >= commands.length) {
        notify(commands.length - 1, 'completed');
        return;
      }
      var cmd = commands[i];
      if (cmd.command === 'open') {
        notify(i, 'notify_step');
        next(i + 1);
        return;
      }
      var el = find(cmd.target);
      if (cmd.command === 'captcha') {
        if (el) { notify(i, 'find_captcha'); } else { notify(i, 'notify_step'); next(i + 1); }
        return;
      }
      if (!el) {
        if (new Date().getTime() - started < timeout) {
          setTimeout(function () { next(i); }, 100);
        } else {
          notify(i, 'failed');
        }
        return;
      }
      run(cmd, el);
      notify(i, 'notify_step');
      started = new Date().getTime();
      if (/AndWait$/.test(cmd.command)) {
        if (i === commands.length - 1) { notify(i, 'completed'); }
        return;
      }
      next(i + 1);
    }
    next(step);
  };
})();
