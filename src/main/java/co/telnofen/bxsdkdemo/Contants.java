/*
 * Holds the operator ID and the home page URL used by the activity.
 */
package co.telnofen.bxsdkdemo;

public class Contants {
    public static final String ID = "YOUR_OP_ID";
    public static final String url = "http://m.extend.xsteach.com/course/index";
}
