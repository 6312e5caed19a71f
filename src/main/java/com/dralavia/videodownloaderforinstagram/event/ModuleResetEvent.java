package com.dralavia.videodownloaderforinstagram.event;

/** Posted when the service resets the user's current module to 0 while MainActivity is alive. */
public class ModuleResetEvent {
}
