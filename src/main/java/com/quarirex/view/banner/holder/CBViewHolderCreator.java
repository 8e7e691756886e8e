/*
 * Factory whose createHolder returns a new holder of the generic type.
 */
package com.quarirex.view.banner.holder;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
