/*
 * Converts a sample query string to ISO-8859-1 bytes and decodes them as UTF-8, then prints both
 * lengths and a substring.
 */
package test;

import java.io.UnsupportedEncodingException;

public class Tests {
    public static void main(String[] args) throws UnsupportedEncodingException {
        String string = "bnkPhone=13900000000&capCrdName=张三&charset=02&crdNo=6222000000000000000&idNo=110101199001010000&idType=00&merchantId=MERCHANT_ID_1&offlineNotifyUrl=http://203.0.113.10:8090/mercStandard/notify.jsp&orderId=ch_93f0ecb3a0ad11e6bf9380e65000a&orderTime=20161102113645&productDesc=productDesc-20161102113645&productName=api-productName&purchaserId=13800000000&requestId=93ef5ed9a0ad11e69ec080e65000af18&service=PrePaymentOrder&signType=RSA&totalAmount=11&validNum=6&validUnit=02&version=1.0&";
        // The two Chinese characters cannot be encoded in ISO-8859-1 and become '?'; the remaining
        // ASCII bytes decode unchanged, so the lengths stay equal.
        String newStr1 = new String(string.getBytes("iso8859-1"),"utf-8");
        System.out.println("newstr1.length():"+newStr1.length());
        System.out.println("sf.length():"+string.length());
        // string.length()-1 drops the trailing '&'.
        System.out.println("newStr1_substring:"+newStr1.substring(0,string.length()-1));
    }   
}
