// Stand-in for the Onestore in-app purchase plugin's ProcessType.
package com.skplanet.dodo;

public enum ProcessType { FOREGROUND_IF_NEEDED }
