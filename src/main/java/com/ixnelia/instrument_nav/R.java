package com.ixnelia.instrument_nav;

public final class R {}
