/*
 * Empty marker type. Every view contract shown extends it, directly or indirectly.
 */
package cn.miravo.presenter.view;

public interface IBaseView {

}
