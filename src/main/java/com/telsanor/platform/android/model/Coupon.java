package com.telsanor.platform.android.model;

/**
 * Element type of CouponJsonModel's result data; no field is read.
 */
public class Coupon {
}
