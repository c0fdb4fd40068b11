package com.telsanor.platform.android.base;

public class AppConfig {

    public enum Store {
        /**
         * Google 스토어
         */
        GOOGLE("google"),
        /**
         * 원스토어
         */
        ONESTORE("onestore"),
        /**
         * 컬쳐랜드 스토어
         */
        CULTURE("cultureland"),
        /**
         * 삼성 스토어
         */
        SAMSUNG("samsung");

        String name;

        private Store(String name) {
            this.name = name;
        }

        /**
         * Store명 반환
         *
         * @return Store명
         */
        public String getName() {
            return this.name;
        }

        /**
         * 입력된 값으로 Store 객체 반환
         *
         * @param name
         * @return name에 해당하는 Store 객체
         */
        public static Store fromString(String name) {
            if (name != null) {
                for (Store store : values()) {
                    if (name.equalsIgnoreCase(store.name)) {
                        return store;
                    }
                }
            }
            return null;
        }
    }

    public enum Mode {
        /**
         * 개발
         */
        DEVELOPMENT("development"),
        /**
         * 운영
         */
        PRODUCTION("production");

        String name;

        private Mode(String name) {
            this.name = name;
        }

        /**
         * 모드명 반환
         *
         * @return 모드명
         */
        public String getName() {
            return this.name;
        }

        /**
         * 입력값으로 Mode 객체 반환
         *
         * @param name
         * @return name에 해당하는 Mode 객체
         */
        public static Mode fromString(String name) {
            if (name != null) {
                for (Mode mode : values()) {
                    if (name.equalsIgnoreCase(mode.name)) {
                        return mode;
                    }
                }
            }
            return null;
        }
    }

}
