/*
 * Builds a form-style body from an ordered map of login fields, posts it with HttpRequest.sendPost
 * to a configurable URL, and prints both the body and the response.
 */
package test;

import java.util.LinkedHashMap;
import java.util.Map;

class JavaRequest {
    public static void Post(){
        Map<String,String> dataMap = new LinkedHashMap<String,String>();
        dataMap.put("username","13700000000");
        dataMap.put("password","PASSWORD_PLACEHOLDER");
        // The map's toString gives "{username=..., password=...}", so this yields
        // "username=...&password=..."; any comma, space or brace inside a value is rewritten too.
        String dataMapStr = dataMap.toString()
                                   .replace("{","")
                                   .replace("}","")
                                   .replace(",","&")
                                   .replace(" ","");
        
        System.out.println(dataMapStr);
        // The login.url system property overrides this default.
        String url=System.getProperty("login.url","http://service.example/crmas/pms/login");
        String s = HttpRequest.sendPost(url,dataMapStr);
        System.out.println(s);
    }
    public static void main(String[] args) {
        Post();
    }
}
