package com.quaratra.wifisdk;

final public class R
{
    private R()
    {
    }

    public static final class string
    {
        public static int app_name = 0x7f120031;

        private string()
        {
        }
    }
}
