/*
 * Lets page JavaScript call public methods of registered Java objects through prompt(). Callers
 * put objects into the map from getInterfaces, keyed by the global name they should get;
 * injectInterfaces builds a javascript: URL once, caches it, and loads it so window.<name> objects
 * appear. Each generated function calls prompt('MyApp:'+JSON) naming the object, method and
 * arguments; handlePrompt, given the prompt callback's arguments, parses that JSON, finds the
 * method by reflection, invokes it and confirms its result as a string. Objects must be registered
 * before the first injection.
 */
package com.zentezo.yellowpage.utils;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebView的JavaScript接口动态注入工具类,用于JS调用Java
 */
public class WebViewInject
{
    private static WebViewInject instance = null;
    private HashMap<String, Object> interfaces = new HashMap<String, Object>();
    private String injectScript = null;
    
    /**
     * java.lang.Object methods that getMethods would otherwise expose to JavaScript.
     */
    private static final String[] excludedMethodNames = new String[] { 
            "getClass", "hashCode", "notify", "notifyAll", "equals", "toString", "wait" };

    /** 获取WebViewInject工具的实例 */
    public static WebViewInject getInstance()
    {
        // Lazily created single instance shared by all callers.
        if (instance == null)
        {
            instance = new WebViewInject();
        }
        return instance;
    }

    /** 返回一个java类型的方法参数类型 */
    private Class<?> getParameterType(Object parameter)
    {
        // Only Integer and Boolean map to primitives; any other value, such as a Double or a
        // nested JSONObject from org.json, is matched against a String parameter.
        Class<?> obj = parameter.getClass();
        if (obj == Integer.class)
        {
            return int.class;
        }
        else if (obj == Boolean.class)
        {
            return boolean.class;
        }
        else
        {
            return String.class;
        }
    }

    /**
     * 构造方法拼接的脚本,包含Java以及Javascript间的方法映射功能
     */
    private void appendInterfaceScript(
            String name, Object obj, StringBuilder script)
    {
        if (TextUtils.isEmpty(name) || obj == null || script == null)
        {
            return;
        }

        Class<?> clazz = obj.getClass();

        // If the page already defines window.<name>, the script only logs and leaves that object
        // in place.
        script.append("if(typeof(window.").append(name).append(")!='undefined'){");
        script.append("    console.log('window." +   name + "_js_interface_name is exist!!');");
        script.append("}else {");
        script.append("    window.").append(name).append("={");
        // getMethods lists public methods including inherited ones; overloads share a name, so the
        // object literal repeats that key and the last one wins in JavaScript.
        for (Method m : clazz.getMethods())
        {
            String methodName = m.getName();

            if (isExcludedMethod(methodName))
            {
                continue;
            }

            // Example: method foo(int,String) on interface bridge yields foo:function(arg0,arg1) {
            // return
            // prompt('MyApp:'+JSON.stringify({obj:'bridge',func:'foo',args:[arg0,arg1]}));}, with
            // the return omitted for void methods.
            script.append("        ").append(methodName).append(":function(");

            int argsCount = m.getParameterTypes().length;
            if (argsCount > 0)
            {
                int max = argsCount - 1;
                for (int i = 0; i < max; i++)
                {
                    script.append("arg").append(i).append(",");
                }
                script.append("arg").append(max);
            }

            script.append(") {");

            if (m.getReturnType() != void.class)
            {
                script.append("            return prompt('MyApp:'+");
            }
            else
            {
                script.append("            prompt('MyApp:'+");
            }

            script.append("JSON.stringify({");
            script.append("obj:'").append(name).append("',");
            script.append("func:'").append(methodName).append("',");
            script.append("args:[");
            if (argsCount > 0)
            {
                int max = argsCount - 1;
                for (int i = 0; i < max; i++)
                {
                    script.append("arg").append(i).append(",");
                }
                script.append("arg").append(max);
            }
            script.append("]})");
            script.append(");");
            // The trailing comma after the last function is legal in a JavaScript object literal.
            script.append("        }, ");
        }

        script.append("    };");
        script.append("}");
    }

    /**
     * 处理Javascript调用，并将结果返回Javascript端
     */
    private boolean invokeMethod(JsPromptResult result, String objName,
            String methodName, Object[] args)
    {
        Object obj = interfaces.get(objName);
        if (obj == null)
        {
            result.cancel();
            return false;
        }

        Class<?>[] parameterTypes = null;
        // With no arguments parameterTypes stays null, which getMethod treats as an empty
        // parameter list.
        int argsCount = (args != null ? args.length : 0);
        if (argsCount > 0)
        {
            parameterTypes = new Class<?>[argsCount];
            for (int i = 0; i < argsCount; i++)
            {
                parameterTypes[i] = getParameterType(args[i]);
            }
        }

        boolean ret = true;
        try
        {
            // Types must match exactly: a JavaScript 5 arrives as Integer and finds foo(int) but
            // not foo(long) or foo(Integer).
            Method method = obj.getClass().getMethod(methodName, parameterTypes);
            Object value = method.invoke(obj, args);
            // invoke returns null for void methods, so those confirm an empty string; other
            // results are confirmed via toString.
            result.confirm(value == null || value.getClass() == void.class ? "" : value.toString());
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
            ret = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = false;
        }
        if (!ret)
        {
            result.cancel();
        }

        return ret;
    }

    private boolean isExcludedMethod(String methodName)
    {
        boolean ret = false;
        for (String s : excludedMethodNames)
        {
            if (s.equals(methodName))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void loadScript(WebView webView)
    {
        // The javascript: URL runs in the currently loaded page, so the objects must be injected
        // again after each navigation.
        webView.loadUrl(injectScript);
    }

    private String buildScript()
    {
        String ret = null;
        // An empty map yields no script and nothing is cached, so the next injection tries to
        // build again.
        if (interfaces.size() == 0)
        {
            injectScript = null;
            return ret;
        }

        Iterator<Map.Entry<String, Object>> it = interfaces.entrySet().iterator();
        StringBuilder script = new StringBuilder();

        script.append("javascript:")
                .append("(function JsAddJavascriptInterface_(){");
        // A failure while building is printed, and the partial script is still closed and
        // returned.
        try
        {
            while (it.hasNext())
            {
                Map.Entry<String, Object> e = it.next();
                appendInterfaceScript(e.getKey(), e.getValue(), script);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        script.append("})()");

        ret = script.toString();
        return ret;
    }

    public void injectInterfaces(WebView webView)
    {
        // Once a non-empty script is cached it is reused, so objects added to the map later are
        // not injected.
        if (!TextUtils.isEmpty(injectScript))
        {
            loadScript(webView);
        }
        else
        {
            injectScript = buildScript();
            loadScript(webView);
        }
    }

    public boolean handlePrompt(WebView webView, String url,
            String message, String defaultValue, JsPromptResult result)
    {
        boolean ret = false;

        // Messages without the prefix are left untouched and false is returned.
        if (message.startsWith("MyApp:"))
        {
            String info = message.substring("MyApp:".length());
            try
            {
                JSONObject obj = new JSONObject(info);
                String objName = obj.getString("obj");
                String funcName = obj.getString("func");
                JSONArray array = obj.getJSONArray("args");
                // An empty args array leaves args null, so a method with no parameters is looked
                // up.
                Object[] args = null;
                if (array != null)
                {
                    int count = array.length();
                    if (count > 0)
                    {
                        args = new Object[count];
                        for (int i = 0; i < count; i++)
                        {
                            args[i] = array.get(i);
                        }
                    }
                }

                if (invokeMethod(result, objName, funcName, args))
                {
                    return true;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Reached on a parse error or a failed call; the prompt is cancelled and false
            // returned.
            result.cancel();
        }

        return ret;
    }

    /**
     * Returns the live map; entries put here are what buildScript reads.
     */
    public HashMap<String, Object> getInterfaces()
    {
        return interfaces;
    }
}
