/*
 * Three shared string tags, each holding its own field name as its value.
 */
package it.wiz.camst.utils;

public class TagCallBack {

    public static String elencoLocale = "elencoLocale";
    public static String menuLocale = "menuLocale";
    public static String specialMenu = "specialMenu";
}
