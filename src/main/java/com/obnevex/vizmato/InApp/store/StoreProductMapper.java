/*
 * Empty class with no fields or methods.
 */
package com.obnevex.vizmato.InApp.store;

public class StoreProductMapper {
}
