package com.my.ggjmly.bl.bizinterface.model;

/** Record sample categories: the same shape as TextSamplesType (its ItemsBean too). */
public class RecordSamplesType extends TextSamplesType {
}
