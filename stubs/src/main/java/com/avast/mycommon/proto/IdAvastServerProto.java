// Stand-in for the ID server's protocol messages (stubs/, see README): only the account, by its uuid.
package com.avast.mycommon.proto;

public final class IdAvastServerProto {

    private IdAvastServerProto() {
    }

    public static final class Account {

        private final String uuid;

        public Account(String uuid) {
            this.uuid = uuid;
        }

        public String getUuid() {
            return uuid;
        }

        @Override
        public String toString() {
            return "Account[uuid=" + uuid + "]";
        }
    }
}
