package p0;

import java.util.ArrayList;

public final class w0_2 {
    public int a;
    public int b;
    public int c;
    public int[] d;
    public int e;
    public int[] f;
    public ArrayList g;
    public boolean h;
    public boolean i;
    public boolean j;
}
