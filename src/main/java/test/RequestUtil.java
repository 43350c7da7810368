/*
 * Signs request parameters and returns the signature with the certificate. testPay copies a map,
 * drops entries whose value is null or an empty string, and turns the rest into a string with
 * RSASignUtil. It signs that string in UTF-8 with the given .p12 key. parseJSON2Map turns a JSON
 * text into an ordered map and passes it to testPay. getStringObjectMap and main run testPay on a
 * fixed sample map.
 */
package test;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.ListOrderedMap;

class RequestUtil{
	private String msg;
	public RequestUtil(){
	    
	}	
	public void speak(String msg) {
        System.out.println(msg);
    }
    public void setString(String s){
	    msg = s;
	}
    public Dictionary<String, String> testPay(Map<String, Object> dataMap
                                            ,String p12Path, String passwd) 
            throws UnsupportedEncodingException {
        
        Map requestMap = new LinkedHashMap();
        // Removals act on the copy while iteration walks dataMap's keys, so the caller's map is
        // untouched and its iterator is never invalidated.
        requestMap.putAll(dataMap);
        Set set = dataMap.keySet();
        for (Iterator it = set.iterator(); it.hasNext();) {
            String k = (String) it.next();
            // For {"a":"1","b":"","c":null} only a=1 stays in requestMap.
            if (dataMap.get(k) == null || "".equals(dataMap.get(k))) {
                requestMap.remove(k);
            }
        }
        // 加密
        RSASignUtil util = new RSASignUtil(p12Path, passwd);

        // Map转换成String
        String sf = RSASignUtil.convertMap2String(requestMap);
        System.out.println("加密数据:\n" + sf);

        String merchantSign = util.sign(sf, "UTF-8"); // 商户签名
        String merchantCert = util.getCertInfo(); // 商户数字证书

        // Hashtable refuses null values, so a null signature or certificate would throw
        // NullPointerException here.
        Dictionary<String, String> hashTable = new Hashtable<String, String>();
        hashTable.put("merchantSign", merchantSign);
        hashTable.put("merchantCert", merchantCert);
        
        return hashTable;
    }
    public void getStringObjectMap() throws UnsupportedEncodingException{
        Map<String,Object> dataMap = new LinkedHashMap<String,Object>();
        dataMap.put("anso","zhangsan");
        dataMap.put("job","Programmer");
        dataMap.put("name","Alice");
        dataMap.put("test","abcdefg");
        String p12Path = "/Users/zhangsan/Documents/p12/MERCHANT_ID_1.p12";
        String passwd = "CERT_PASSWORD";
        testPay(dataMap,p12Path,passwd);
    }
    /**
     * Array values are parsed recursively, but each recursive call returns the
     * merchantSign/merchantCert Dictionary of that element, so the list holds those pairs rather
     * than the element's fields.
     */
    public Dictionary<String, String> parseJSON2Map(String jsonStr
                                                  ,String p12Path, String passwd) 
        throws UnsupportedEncodingException { 
        ListOrderedMap    map = new ListOrderedMap(); 
        JSONObject        json = JSONObject.fromObject(jsonStr); 
        for(Object k : json.keySet()){ 
            Object      v = json.get(k); 
            if(v instanceof JSONArray){ 
                List<Map<String,Object>> list = new ArrayList<Map<String, Object>>(); 
                // Every array element is treated as a JSONObject; an element of any other type
                // fails the cast.
                Iterator<JSONObject> it = ((JSONArray)v).iterator(); 
                while(it.hasNext()){ 
                    JSONObject json2 = it.next(); 
                    list.add((Map) parseJSON2Map(json2.toString(),p12Path,passwd)); 
                } 
                map.put(k.toString(), list); 
            } else { 
                map.put(k.toString(), v); 
            } 
        } 
        return testPay(map,p12Path,passwd);
    } 
    public static void main(String[] args) throws UnsupportedEncodingException{

        RequestUtil test1 = new RequestUtil();
        test1.getStringObjectMap();
    }
}
