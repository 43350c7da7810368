/*
 * Prints one string through RequestUtil.speak, then stores another via setString.
 */
package test;

public class LakalaTest {
    public static void main(String[] args) {
        RequestUtil test1 = new RequestUtil();
        test1.speak("hellw");
        test1.setString("setString");
    }
}
