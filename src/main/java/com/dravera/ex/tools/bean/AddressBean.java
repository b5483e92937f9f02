/*
 * Holds one page of saved addresses (total, offset, limit and records). For each address it turns
 * the verification-free type and the address-lock state into display text, and both go through one
 * helper that formats second-based timestamps.
 */
package com.dravera.ex.tools.bean;

import android.content.Context;

import com.dravera.ex.R;
import com.dravera.ex.person_center.asset.address.VerifyType;
import com.ice.work.lib.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AddressBean {
    public int total;
    public int offset;
    public int limit;
    public List<AddressDetail> records;

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing AddressBean.
     */
    public class AddressDetail implements Serializable {
        public Integer ID;
        public String n_address;
        public String memo;
        public String asset;
        public String asset_origin;
        public String asset_network_name;
        public String asset_icon;
        public String remark;
        public String name;
        public boolean checked = false;
        private int secret_free_type;
        private long secret_free_endtime;
        private int is_lock_address;
        private Long address_lock_time;


        /**
         * Day30 puts the formatted end time into its message and Forever uses a fixed string; any
         * other verify type gives an empty string.
         */
        public String freeSecret(Context mActivity) {
            String res = "";
            switch (VerifyType.Companion.findType(secret_free_type)) {
                case Day30:
                    res = mActivity.getString(R.string.key_assets_withdrawal_verified_until, getTime(secret_free_endtime));
                    break;
                case Forever:
                    res = mActivity.getString(R.string.key_personal_verified);
                    break;
            }
            return res;
        }

        public String newAddressLock() {
            String time = "";
            // A time is shown only when the lock flag is exactly 1 and the lock time is positive;
            // otherwise the result is "".
            if (is_lock_address == 1 && address_lock_time > 0) {
                time = getTime(address_lock_time);
            }
            return time;
        }

        private String getTime(long secret_free_endtime) {
            // Timestamps are in seconds, and Date expects milliseconds, so 1700000000 becomes
            // 1700000000000.
            Date date = new Date(secret_free_endtime * 1000);
            return DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(date);
        }
    }

}
