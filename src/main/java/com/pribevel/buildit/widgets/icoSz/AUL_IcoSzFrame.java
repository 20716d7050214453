/*
 * Base ImageButton for the icon-size widgets: it names the three size groups M, N and L, and keeps
 * one icon type that subclasses such as AUL_IcoSzM set while building their view.
 */
package com.pribevel.buildit.widgets.icoSz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AUL_IcoSzFrame extends ImageButton {
	public static final String AUL_ICOSZ = "icoSz";
	public static final String AUL_ICOSZM = IcoSzGroup.icoSzM.toString();
	public static final String AUL_ICOSZN = IcoSzGroup.icoSzN.toString();
	public static final String AUL_ICOSZL = IcoSzGroup.icoSzL.toString();
	/**
	 * Static, so every instance shares it; whichever subclass ran setup last decides what
	 * getIcoType returns.
	 */
	private static String IcoType; //icoSz Group (M, N, L)


	public enum IcoSzGroup {icoSzM, icoSzN, icoSzL}

	public AUL_IcoSzFrame(Context context) {
		super(context);
	}

	public AUL_IcoSzFrame(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public static String getIcoType() {
		return IcoType;
	}

	protected static void setIcoType(String icoType) {
		IcoType = icoType;
	}
}
