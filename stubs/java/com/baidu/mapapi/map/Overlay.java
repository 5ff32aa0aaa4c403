// Stand-in for the Baidu Map SDK's Overlay, written for this project: base of the kept overlay objects.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
