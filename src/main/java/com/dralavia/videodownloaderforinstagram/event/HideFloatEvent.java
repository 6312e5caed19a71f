package com.dralavia.videodownloaderforinstagram.event;

/** Asks FloatWindowService to hide its floating button. */
public class HideFloatEvent {
}
