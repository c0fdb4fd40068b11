/*
 * Log type for this package, adding nothing to BaseLog.
 */
package com.telsanor.platform.android.util;

import com.telsanor.platform.android.base.util.BaseLog;

public class Log extends BaseLog {
}
