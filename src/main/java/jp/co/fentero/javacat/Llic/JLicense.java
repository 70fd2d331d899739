package jp.co.fentero.javacat.Llic;

import java.io.File;

public class JLicense {

	Lic lic = null;

	// license flag
	int license_flag = 0; // 0であれば使用できる

	public JLicense() {
		lic = new Lic();
	}

	/**
	 * ライセンスのファイルを読み込み、内容を照らし合わせることで、 使用許諾がルールに則っているかチェックを行う。
	 */
	public int get_license(String lic_dir) {

		// return val
		int ret_lic = 0;
		int lic_length = 0;

		// set license path
		String lic_path = lic_dir + "/javacat.lic";

		// check license file exists
		File check_file = new File(lic_path);

		if (!check_file.exists()) {
			return -1;
		}

		// get license file length
		lic_length = (int) check_file.length();

		// read -> set value
		ret_lic = lic.read(lic_path, lic_length);
		if (ret_lic < 0) {
			return -1;
		}

		// judge sum
		if (!lic.check_sum()) {
			// system重複
			// 改ざん
			license_flag = 1;
		}

		// judge time
		if (!lic.check_time()) {
			// 有効期限が切れている
			license_flag = 3;
		}

		// judge software name
		if (!lic.check_program()) {
			// ソフトウェア不一致
			license_flag = 4;
		}

		return license_flag;
	}

	/***
	 * get license system name.
	 */
	public String get_lic_system() {
		return (lic.get_system_name());
	}

	/***
	 * get license program name.
	 */
	public String get_lic_program() {
		return (lic.get_program_name());
	}

	/***
	 * get license time name.
	 */
	public String get_lic_time() {
		return (lic.get_limit_time());
	}

}
