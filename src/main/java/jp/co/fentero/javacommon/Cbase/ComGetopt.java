/*
 * Parses command-line options in the manner of getopt(3), keeping optind, optarg and opterr as
 * static state shared by every call. Each getopt call scans forward from optind for the next
 * element of at least two characters starting with '-'. It checks that letter against opt_list and
 * records any argument in optarg. It then calls shiftArg, which moves the option (and its separate
 * argument) to position optind, pushes the skipped non-options behind it, and advances optind.
 * Calls must run in sequence over the same argv. main runs such a loop over a sample list.
 */
package jp.co.fentero.javacommon.Cbase;

import jp.co.fentero.javacommon.InterFace.InterBasicCommon;

public class ComGetopt extends Common implements InterBasicCommon{

	private static String optarg = "";
	private static String opterr = "";
	private static int optind = 0;

	private static String className = "ComGetopt";


	public static void shiftArg(int argc, String [] argv, int opt_offset, int count){
		String[] options;
		int last;

		options = new String[2];

		// When no non-options were skipped, the option already sits at optind, so only the index
		// moves.
		if (optind == opt_offset) {
			optind += count;
			return;
		}

		options[0] = argv[opt_offset];
		options[1] = (count > 1) ? argv[opt_offset + 1] : null;
		// Example: argv [prog, file, -c, x], optind 1, offset 2, count 2 gives [prog, -c, x, file]
		// and optind 3.
		for (last = opt_offset + count - 1; last > optind + count - 1; last--) {
			argv[last] = argv[last - count];
		}
		argv[optind] = options[0];
		if (count > 1) {
			argv[optind + 1] = options[1];
		}

		optind += count;
	}


	/**
	 * オプション解析
	 * 
	 *  getopt(3) library call.
	 * this program try bind andd item.
	 * essentially this function has bugs :-(
	 *
	 * @param	opt_list
	 *
	 * @return	ret == -1 -> END
	 * @return	ret == '?' -> Argument Error
	 * @return	ret == Option Code
	 */
	public static int getopt(int argc, String[] argv, String opt_list)
	{
		int i;
		int ret = 0;
		int count = 0;

		if(0 >= optind) {
			optind = 1;
		}

		optarg = null;
		opterr = null;

		for(i = optind; ((i < argc) && ((argv[i].length() < 2) || (argv[i].charAt(0) != '-'))); i++);
		if (i >= argc) {
			ret = -1;
			return ret;
		}

		if (argv[i].charAt(1) == ':'){
			ret = '?';
			count = 1;
			opterr = argv[i];
		} else {
			int loc = opt_list.indexOf(String.valueOf(argv[i].charAt(1)));

			ret = argv[i].charAt(1);
			if (loc == -1){
				ret = '?';
				count = 1;
				opterr = argv[i];
			}else if ((loc + 1 < opt_list.length()) && (opt_list.charAt(loc + 1) == ':')) {
				if (argv[i].length() == 2){
					if ( i == argc - 1 ){
						ret = '?';
						count = 1;
						opterr = argv[i];
					}else {
						optarg = argv[i+1];
						count = 2;

					}
				}else {
					optarg = argv[i].substring(2);

					count = 1;
				}
			}else{
				count = 1;
			}
		}

		shiftArg(argc, argv, i, count);

		return ret;
	}


	/**
	 * @param	argc
	 * @param	argv
	 *
	 * @return	ret
	 */
	public static int main(int argc, String[] argv)
	{
		int flg = 1;
		int errflg = 0;
		int digit_optind = 0;
		int ret;

		while(flg == 1) {
			int this_option_optind = optind != 0 ? optind : 1;

			ret = getopt(argc, argv, "abc:d:012");
			if (ret == -1){
				flg = 0;
				break;
			}
			switch(ret) {
				case '0' :
				case '1' :
				case '2' :
				if(digit_optind != 0 && digit_optind != this_option_optind) {
					errflg++;
				}
				digit_optind = this_option_optind;
				break;
			}
		}

		if (optind < argc) {
			StringBuffer strbuf = new StringBuffer();

			strbuf.append("non-option ARGV-elements: ");

			while(optind < argc) {
				strbuf.append((String)(argv[optind++]));
			}
		}

		return 0;
	}
}
