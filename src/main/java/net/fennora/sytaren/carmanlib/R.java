package net.fennora.sytaren.carmanlib;

public final class R {

	public static final class string {
		
        public static int reversing_control = 0x7f110b4c;
        public static int cannot_reverse_control = 0x7f110247;
        public static int fennora_mirror_loss=0x7f110434;
        public static int fennora_mirror_fail_for_single_app=0x7f110433;

        public static int foreground_notification_ec_running = 0x7f110533;
        public static int foreground_notification_location_running = 0x7f110536;
        public static int foreground_notification_micro_phone_running = 0x7f110537;
        public static int foreground_notification_projection_running = 0x7f110538;
        public static int wifi_p2p_error_100001 = 0x7f111092;
        public static int wifi_p2p_error_100002 = 0x7f111093;
        public static int wifi_p2p_error_100003 = 0x7f111094;
        public static int wifi_p2p_error_100004 = 0x7f111095;
        public static int wifi_p2p_error_100005 = 0x7f111096;
        public static int wifi_p2p_error_100006 = 0x7f111097;
        public static int wifi_p2p_error_100007 = 0x7f111098;
        public static int wifi_p2p_error_100008 = 0x7f111099;
        public static int wifi_p2p_error_100009 = 0x7f11109a;
        public static int wifi_p2p_error_100010 = 0x7f11109b;
        public static int wifi_p2p_error_100011 = 0x7f11109c;
        public static int wifi_p2p_error_100012 = 0x7f11109d;
        public static int wifi_p2p_error_100013 = 0x7f11109e;
        public static int locked_tips_1 = 0x7f110719;
        public static int locked_tips_2 = 0x7f11071a;
        public static int locked_tips_n = 0x7f11071b;
        public static int locked_tips = 0x7f110718;
        public static int please_unlock_phone_first = 0x7f110a9a;
        public static int please_operation_phone = 0x7f110a81;

        public static int phone_app_vm = 0x7f1109de;
        public static int phone_app_vm_gwm05 = 0x7f1109df;
        public static int true_mirror_service_running = 0x7f110ee9;
        public static int app_name = 0x7f110132;
	}

	public static final class raw {

		public static int service_tsl = 0x7f100008;
	}
	
	public static final class style {
		public static int BackgroundNoTitleBar = 0x7f120010;
	}
}
