/*
 * Wraps a single tgt string, null when the response omits it.
 */
package cn.miravo.presenter.model;

public class TgtResultProtocol {
    public String tgt;
}
