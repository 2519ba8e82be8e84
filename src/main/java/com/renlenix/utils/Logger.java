package com.renlenix.utils;

/**
 * The same logger as Logger2 under its older name (debug, warn, error).
 */
public class Logger extends Logger2
{
}
