package p0;

public final class s_2 {
    public int a;
    public int b;
    public boolean c;
}
