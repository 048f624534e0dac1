package d;

public interface a_2 {
    b_2 a();

    void b(Object value);
}
