package com.ixnezo.clib;

/** Info of an infrared appliance the device carries (DevInfo); the app reads none of it. */
public class IaWaterHeaterA9 {
}
