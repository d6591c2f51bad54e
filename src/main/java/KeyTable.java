/**
 * Every field is public, static and non-final, so any class can reassign these starting values.
 */
public final class KeyTable {
    public static int keyA = 70;
    public static int keyB = 30;
    public static int keyC = 105;
    public static int keyD = 98;
    public static int keyE = 100;
    public static int keyF = 98;
    public static int keyG = 0;
    public static int keyH = 247;
    public static int keyI = 38;
    public static int keyJ = 65;
    public static int keyK = 95;
    public static int keyL = 250;
    public static int keyM = 97;
    public static int keyN = 15;
    public static int keyO = 100;
}
