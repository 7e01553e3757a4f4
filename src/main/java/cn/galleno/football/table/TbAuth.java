/*
 * Holds two public static String fields. Nothing here assigns them, so they read null until
 * something sets them.
 */
package cn.galleno.football.table;

public class TbAuth {

    public static String ID;
    public static String NAME;

}
