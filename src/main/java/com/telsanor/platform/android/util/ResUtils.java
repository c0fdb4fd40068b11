/*
 * Resource helper type for this package, adding nothing to BaseResUtils.
 */
package com.telsanor.platform.android.util;

import com.telsanor.platform.android.base.util.BaseResUtils;

public class ResUtils extends BaseResUtils
{
}
