package com.common;

/**
 * Image helper that ConfirmOnMap keeps a field of; it calls no member of it.
 */
public class ImageLoadingUtils {
}
