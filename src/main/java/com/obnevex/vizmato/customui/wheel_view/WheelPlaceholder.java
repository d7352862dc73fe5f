package com.obnevex.vizmato.customui.wheel_view;

class WheelPlaceholder {}
