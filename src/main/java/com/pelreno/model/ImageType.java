/*
 * Lower-case constants matching the imageType strings that GlobalScope filters on.
 */
package com.pelreno.model;

public enum ImageType {
    gif, emoji;
}
