package com.mibelor.maid.main;

public class DeviceRecord {

    public static class Device {
        private final String name;
        private final boolean checked;

        public Device(String name, boolean checked) {
            this.name = name;
            this.checked = checked;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
