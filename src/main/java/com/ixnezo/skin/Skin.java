package com.ixnezo.skin;

/**
 * A colour theme of the app; Config keeps the current one and the list to choose from.
 */
public class Skin
{
}
