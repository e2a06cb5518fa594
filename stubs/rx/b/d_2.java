// Stand-in for an RxJava one-argument callback interface under its obfuscated name: ValueCallback extends it.
package rx.b;

public interface d_2 {
    void call(Object value);
}
