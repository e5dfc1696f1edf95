// Stand-in for the update SDK's check result type, named by CheckUpdateListener; no registry serves the SDK.
package com.baidu.kirin.objects;

public class KirinCheckState {
}
