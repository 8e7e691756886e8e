/*
 * Plain stand-in for the chart library (a renderer not served by the registries here):
 * only the members this app calls. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
