package com.netease.neox;

////////////////////////////////////////////////////////////////////////////////
public final class R
{
	public static final class string
	{
		public static final int app_name = 0x7f0e001b;
		public static final int neox_root = 0x7f0e0060;

		private string()
		{

		}
	}

	private R()
	{

	}
}

////////////////////////////////////////////////////////////////////////////////

//EOF
