package com.zentezo.yellowpage.utils;

/**
 * This class declares no fields or methods.
 */
public class SearchUtils
{
}
