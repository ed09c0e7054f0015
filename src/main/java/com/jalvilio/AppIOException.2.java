package com.jalvilio;

import java.io.IOException;

/**
 * 应用级异常
 * 
 */
public final class AppIOException extends IOException
{
}
