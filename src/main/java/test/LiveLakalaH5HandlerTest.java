/*
 * Builds signed cashier requests for two services and posts them to a cashier endpoint. Each test
 * fills an ordered map and signs the string that RSASignUtil.convertMap2String makes from it with
 * a key loaded from a .p12 file. It then adds the signature and certificate to the same map and
 * posts it with SimpleHttpsClient. The result is printed as JSON. main runs only testQuery.
 */
package test;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiveLakalaH5HandlerTest{
    public void testQuery() throws Exception {
        Map<String,String> dataMap = new LinkedHashMap<String,String>();
        dataMap.put("charset", "02");
        dataMap.put("version", "1.0");
        dataMap.put("signType", "RSA");
        dataMap.put("service", "PaymentSmsSend");
        // A fresh 32-character dashless UUID, so each run sends a new requestId.
        dataMap.put("requestId", UUIDGenerator.generateUUID());
        dataMap.put("purchaserId", "13800000000");
        dataMap.put("merchantId", "MERCHANT_ID_1"); 
        dataMap.put("orderId", "20161101123248"); 
        dataMap.put("refNumber", "201608190003256468"); 
        RSASignUtil util = new RSASignUtil("/Users/zhangsan/Documents/p12/MERCHANT_ID_1.p12","CERT_PASSWORD");
        //Map转换成String
        String requestDataStr = RSASignUtil.convertMap2String(dataMap);
        String  merchantSign = util.sign(requestDataStr, "UTF-8");   //商户签名
        String  merchantCert = util.getCertInfo();    //商户数字证书

        dataMap.put("merchantSign", merchantSign);  //商户签名
        dataMap.put("merchantCert", merchantCert);  //商户数字证书

        SimpleHttpsClient httpsClient = new SimpleHttpsClient();
        // The cashier.url system property overrides the default endpoint; 30000 and "UTF-8" are
        // passed through to postRequest.
        HttpSendResult httpResult = httpsClient.postRequest(System.getProperty("cashier.url", "http://172.30.21.35:8080/hipos/cashier"), dataMap, 30000, "UTF-8");
        System.out.println(JSON.toJSONString(httpResult));
    }
    /**
     * Same flow as testQuery for the OrderSearch service, with keys put in alphabetical order;
     * main does not call it.
     */
    public void testQuery1() throws Exception {
        Map<String,String> dataMap = new LinkedHashMap<String,String>();
        dataMap.put("charset", "02");
        dataMap.put("merchantId", "MERCHANT_ID_2"); 
        dataMap.put("orderId", "ch_f90101793850971e70164c5f");
        dataMap.put("requestId", UUIDGenerator.generateUUID());
        dataMap.put("service", "OrderSearch");
        dataMap.put("signType", "RSA");
        dataMap.put("version", "1.0"); 
        RSASignUtil util = new RSASignUtil("/Users/zhangsan/Documents/p12/MERCHANT_ID_2.p12","CERT_PASSWORD");
        //Map转换成String
        String requestDataStr = RSASignUtil.convertMap2String(dataMap);
        String  merchantSign = util.sign(requestDataStr, "UTF-8");   //商户签名
        String  merchantCert = util.getCertInfo();    //商户数字证书

        dataMap.put("merchantSign", merchantSign);  //商户签名
        dataMap.put("merchantCert", merchantCert);  //商户数字证书

        SimpleHttpsClient httpsClient = new SimpleHttpsClient();
        HttpSendResult httpResult = httpsClient.postRequest(System.getProperty("cashier.url", "http://172.30.21.35:8080/hipos/cashier"), dataMap, 30000, "UTF-8");
        System.out.println(JSON.toJSONString(httpResult));
    }

    public static void main(String[] args) throws Exception {
        LiveLakalaH5HandlerTest test1 = new LiveLakalaH5HandlerTest();
        test1.testQuery();
    }
}
