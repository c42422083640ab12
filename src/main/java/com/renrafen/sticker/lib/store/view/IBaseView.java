/*
 * Empty marker interface; IView extends it.
 */
package com.renrafen.sticker.lib.store.view;

public interface IBaseView {

}
