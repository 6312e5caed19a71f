package com.dralavia.videodownloaderforinstagram.event;

/** Posted when the floating button is tapped. */
public class FloatClickEvent {
}
