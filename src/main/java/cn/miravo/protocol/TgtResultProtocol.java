/*
 * A single public String tgt, which is null when the key is absent from the input.
 */
package cn.miravo.protocol;

public class TgtResultProtocol {

    public String tgt;
}
