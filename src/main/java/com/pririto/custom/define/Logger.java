package com.pririto.custom.define;

/**
 * The app logger under its other name; every level is AppLog's.
 */
public class Logger extends AppLog {
}
