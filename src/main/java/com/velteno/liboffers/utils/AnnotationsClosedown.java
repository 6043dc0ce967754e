package com.velteno.liboffers.utils;

/** Implemented by objects whose generated class holds static state to release on close. */
public interface AnnotationsClosedown {

    void annotationsClosedown();
}
