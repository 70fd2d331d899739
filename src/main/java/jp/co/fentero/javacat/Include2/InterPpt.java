/*
 * Holds PowerPoint record type numbers as int constants, plus two selector values for the scope of
 * an analysis. Each number is written in hex, with its decimal value in a trailing comment.
 * Nothing here runs; the values are only reachable from code that implements or names this
 * interface. The record numbers are declared in ascending order and no value appears twice, so a
 * new entry can be placed by its value.
 */
package jp.co.fentero.javacat.Include2;

/**
 * As interface fields these are implicitly public, static and final, and each is a compile-time
 * constant whose value is copied into every class that uses it. After changing a number, recompile
 * those classes too, not only this file. Distinct values also let them serve together as case
 * labels in one switch.
 */
public interface InterPpt
{
/****************************************************************************/
static final int PPT_ANALIZE_ALL = 		0;
/**
 * The two analysis selectors, 0 and 1, are a separate set from the record numbers. The smallest
 * record number here is 1000, so a selector never equals one of them.
 */
static final int PPT_ANALIZE_CURRENT = 		1;
	/* ==== PPT 関連のRECORDIDの定義 =========================================*/
	 static final int  PPT_DOCUMENT =          0x03E8;         /* 1000 */
	 static final int  PPT_DOCUMENT_A =        0x03E9;         /* 1001 */
	 static final int  PPT_ENDDOCUMENT_A =     0x03EA;         /* 1002 */
	 static final int  PPT_SLIDE =             0x03EE;         /* 1006 */
	 static final int  PPT_SLIDE_A =           0x03EF;         /* 1007 */
	 static final int  PPT_NOTES =             0x03F0;         /* 1008 */
	 static final int  PPT_NOTES_A =           0x03F1;         /* 1009 */
	 static final int  PPT_ENVIRONMENT =       0x03F2;         /* 1010 */
	 static final int  PPT_SLIDEPERSIST_A =    0x03F3;         /* 1011 */
	 static final int  PPT_MAINMASTER =        0x03F8;         /* 1016 */
	 static final int  PPT_SLIDSHOWSLIDEINFO_A = 0x03F9;       /* 1017 */
	 static final int  PPT_SLIDEVIEWINFO =     0x03FA;         /* 1018 */
	 static final int  PPT_GUIDE_A =           0x03FB;         /* 1019 */
	 static final int  PPT_VIEWINFO_A =        0x03FD;         /* 1021 */
	 static final int  PPT_SLIDEVIEWINFO_A =   0x03FE;         /* 1022 */
	 static final int  PPT_VBAINFO =           0x03FF;         /* 1023 */
	 static final int  PPT_VBAINFO_A =         0x0400;         /* 1024 */
	 static final int  PPT_SLIDESHOWDOCINFO_A = 0x0401;        /* 1025 */
	 static final int  PPT_SUMMARY =           0x0402;         /* 1026 */
	 static final int  PPT_DOCROUTINGSLIP_A =  0x0406;         /* 1030 */
	 static final int  PPT_OUTLINEVIEWINFO =   0x0407;         /* 1031 */
	 static final int  PPT_SORTERVIEWINFO =    0x0408;         /* 1032 */
	 static final int  PPT_EXTERNALOBJECTLIST = 0x0409;        /* 1033 */
	 static final int  PPT_EXTERNALOBJECTLIST_A = 0x040A;      /* 1034 */
	 static final int  PPT_DRAWINGGROUP =      0x040B;         /* 1035 */
	 static final int  PPT_DRAWING =           0x040C;         /* 1036 */
	 static final int  PPT_GRIDSPACING10_A =   0x040D;         /* 1037 */
	 static final int  PPT_ROUNDTRIPTHEME12_A = 0x040E;        /* 1038 */
	 static final int  PPT_ROUNDTRIPCOLORMAPPING12_A = 0x040F; /* 1039 */
	 static final int  PPT_NAMEDSHOWS =        0x0410;         /* 1040 */
	 static final int  PPT_NAMEDSHOW =         0x0411;         /* 1041 */
	 static final int  PPT_NAMEDSHOWSLIDES_A = 0x0412;         /* 1042 */
	 static final int  PPT_NOTESTEXTVIEWINFO9 = 0x0413;        /* 1043 */
	 static final int  PPT_NORMALVIEWSETINFO9 = 0x0414;        /* 1044 */
	 static final int  PPT_NORMALVIEWSETINFO9_A = 0x0415;      /* 1045 */
	 /**
	  * The numbers skip from 0x0415 (1045) to 0x041C (1052), so 1046 to 1051 have no name here,
	  * and a record of such a type matches none of these constants.
	  */
	 static final int  PPT_ROUNDTRIPORIGINALMAINMASTERID12_A = 0x041C; /* 1052 */
	 static final int  PPT_ROUNDTRIPCOMPSITEMASTERID12_A = 0x041D;     /* 1053 */
	 static final int  PPT_ROUNDTRIPCONTENTMASTERINFO12_A = 0x041E;    /* 1054 */
	 static final int  PPT_ROUNDTRIPSHAPEID12_A = 0x041F;      /* 1055 */
	 static final int  PPT_ROUNDTRIPHFPLACEHOLDER12_A = 0x0420;    /* 1056 */
	 static final int  PPT_ROUNDTRIPCONTENTMASTERID12_A = 0x0422;  /* 1058 */
	 static final int  PPT_ROUNDTRIPOARTTEXTSTYLES12_A = 0x0423;   /* 1059 */
	 static final int  PPT_ROUNDTRIPHEADERFOOTERDEFAULTS12_A = 0x0424; /* 1060 */
	 static final int  PPT_ROUNDTRIPDOCFLAGS12_A = 0x0425;      /* 1061 */
	 static final int  PPT_ROUNDTRIPSHAPECHECKSUMFORCL12_A = 0x0426;   /* 1062 */
         static final int  PPT_ROUNDTRIPNOTESMASTERTEXTSTYLES12_A = 0x0427;/* 1063 */
	 static final int  PPT_ROUNDTRIPCUSTOMTABLESTYLES12_A = 0x0428;    /* 1064 */
	 /**
	  * The second group begins at 0x07D0 = 7*256 + 13*16 = 2000 and ends at 2041.
	  */
	 static final int  PPT_LIST =              0x07D0;         /* 2000 */
	 static final int  PPT_FONTCOLLECTION =    0x07D5;         /* 2005 */
	 static final int  PPT_FONTCOLLECTION10 =  0x07D6;         /* 2006 */
	 static final int  PPT_BOOKMARKCOLLECTION = 0x07E3;        /* 2019 */
	 static final int  PPT_SOUNDCOLLECTION =   0x07E4;         /* 2020 */
	 static final int  PPT_SOUNDCOLLECTION_A = 0x07E5;         /* 2021 */
	 static final int  PPT_SOUND =             0x07E6;         /* 2022 */
	 static final int  PPT_SOUNDDATABLOB =     0x07E7;         /* 2023 */
	 static final int  PPT_BOOKMARKSEED_A =    0x07E9;         /* 2025 */
	 static final int  PPT_COLORSCHEME_A =     0x07F0;         /* 2032 */
	 static final int  PPT_BLIPCOLLECTION9 =   0x07F8;         /* 2040 */
	 static final int  PPT_BLIPENTITY9_A =     0x07F9;         /* 2041 */
	 
	 /**
	  * The third group runs from 3009 to 3037: 0x0BC1 = 11*256 + 12*16 + 1 = 3009.
	  */
	 static final int  PPT_EXTERNALOBJECTREF_A = 0x0BC1;       /* 3009 */
	 static final int  PPT_PLACEHOLDER_A =     0x0BC3;         /* 3011 */
	 static final int  PPT_SHAPE_A =           0x0BDB;         /* 3035 */
	 static final int  PPT_SHAPEFLAGS10_A =    0x0BDC;         /* 3036 */
	 static final int  PPT_ROUNDTRIPNEWPLACEHOLDERID12_A = 0x0BDD; /* 3037 */
	 /**
	  * From here to PPT_FONTEMBEDDATABLOB the numbers run without a gap from 3998 to 4024;
	  * PPT_TEXTCHARS_A sits at 0x0FA0 = 15*256 + 10*16 = 4000.
	  */
	 static final int  PPT_OUTLINETEXTREF_A =    0x0F9E;/* 3998 */
	 static final int  PPT_TEXTHEADER_A =        0x0F9F;         /* 3999 */
	 static final int  PPT_TEXTCHARS_A =         0x0FA0;         /* 4000 */
	 static final int  PPT_STYLETEXTPROP_A =     0x0FA1;         /* 4001 */
	 static final int  PPT_MASTERTEXTPROP_A =    0x0FA2;         /* 4002 */
	 static final int  PPT_TEXTMASTERSTYLE_A =   0x0FA3;         /* 4003 */
	 static final int  PPT_TEXTCHARFORMATEXCEPTION_A = 0x0FA4;  /* 4004 */
	 static final int  PPT_TEXTPARAGRAPHFORMATECEPTION_A = 0x0FA5;/* 4005 */
	 
	 static final int  PPT_TEXTRULER_A =         0x0FA6;         /* 4006 */
	 static final int  PPT_TEXTBOOKMARK_A =      0x0FA7;         /* 4007 */
	 static final int  PPT_TEXTBYTES_A =         0x0FA8;         /* 4008 */
	 static final int  PPT_TEXTSPECIALINFODEFAILT_A = 0x0FA9;   /* 4009 */
	 static final int  PPT_TEXTSPECIALINFO_A =   0x0FAA;         /* 4010 */
	 static final int  PPT_DEFAILTRULER_A =      0x0FAB;/* 4011 */
	 
	 
	 static final int  PPT_STYLETEXTPROP9_A = 	       0x0FAC;  /* 4012 */
	 static final int  PPT_TEXTMASTERSTYLE9_A = 	   0x0FAD;  /* 4013 */
	 static final int  PPT_OUTLINETEXTPROPS9 = 	   0x0FAE;  /* 4014 */
	 static final int  PPT_OUTLINETEXTPROPSHEADER9_A = 0x0FAF; /* 4015 */
	 static final int  PPT_TEXTDEFAULTS9_A =           0x0FB0; /* 4016 */
	 static final int  PPT_STYLETEXTPROP10_A =  0x0FB1;     /* 4017 */
	 static final int  PPT_TEXTMASTERSTYLE10_A = 0x0FB2;    /* 4018 */
	 static final int  PPT_OUTLINETEXTPROPS10 = 0x0FB3;     /* 4019 */
	 static final int  PPT_TEXTDEFAULTS10_A =   0x0FB4;     /* 4020 */
	 static final int  PPT_OUTLINETEXTPROPS11 = 0x0FB5;     /* 4021 */
	 static final int  PPT_STYLETEXTPROP11_A =  0x0FB6;     /* 4022 */
	 
	 static final int  PPT_FONTENTITY_A =         0x0FB7;         /* 4023 */
	 
	 static final int  PPT_FONTEMBEDDATABLOB =    0x0FB8;         /* 4024 */
	 
	 /**
	  * 4025 is skipped, and from here up to 4113 several values between the named ones have no
	  * constant.
	  */
	 static final int  PPT_CSTRING =           0x0FBA;         /* 4026 */
	 static final int  PPT_METAFILE =          0x0FC1;         /* 4033*/
	 
	 static final int  PPT_EXTERNALOLEOBJECT_A = 0x0FC3;       /* 4035*/
	 static final int  PPT_KINSOKU =           0x0FC8;         /* 4040 */
	 static final int  PPT_HANDOUT =           0x0FC9;         /* 4041 */
	 static final int  PPT_EXTERNALOLEEMBED =  0x0FCC;         /* 4044 */
	 static final int  PPT_EXTERNALOLEEMBED_A =0x0FCD;         /* 4045 */
	 static final int  PPT_EXTERNALOLELINK =   0x0FCE;         /* 4046 */
	 static final int  PPT_BOOKMARKENTITY_A =  0x0FD0;         /* 4048 */
	 static final int  PPT_EXTERNALOLELINK_A = 0x0FD1;         /* 4049 */
	 static final int  PPT_KINSOKU_A = 	       0x0FD2;  /* 4050 */
	 static final int  PPT_EXTERNALHYPERLINK_A = 0x0FD3;       /* 4051*/
	 static final int  PPT_EXTERNALHYPERLINK =    0x0FD7;       /* 4055 */
	 static final int  PPT_SLIDENUMBERMETACHAR_A = 0x0FD8;      /* 4056 */
	 static final int  PPT_HEADERSFOOTERS = 	   0x0FD9;  /* 4057 */
	 static final int  PPT_HEADERSFOOTERS_A = 	       0x0FDA;  /* 4058 */
	 static final int  PPT_TEXTINTERACTIVEINFO_A = 	   0x0FDF;  /* 4063 */
	 static final int  PPT_EXTERNALHYPERLINK9 = 	           0x0FE4;  /* 4068 */
	 static final int  PPT_RECOLORINFO_A = 	           0x0FE7;  /* 4071 */
	 static final int  PPT_EXTERNALOLECONTROL = 	   0x0FEE;      /* 4078 */
	 static final int  PPT_SLIDELISTWITHTEXT = 	   0x0FF0;      /* 4080 */
	 static final int  PPT_USEREDIT_A = 	           0x0FF5;      /* 4085 */
	 static final int  PPT_CURRENTUSER_A = 	           0x0FF6;      /* 4086 */
	 /**
	  * 0x1011 = 4096 + 16 + 1 = 4113 is the last of the group that starts at 3998.
	  */
	 static final int  PPT_EXTERNALOLEOBJECTSTG = 	   0x1011;      /* 4113 */
	 /**
	  * 0x1772 = 4096 + 7*256 + 7*16 + 2 = 6002 stands alone between the 4000s and the 12000s.
	  */
	 static final int  PPT_PERSISTDIRECTORY_A = 	   0x1772;      /* 6002 */
	 /**
	  * The group from 12000 to 12052 ends at 0x2F14 = 2*4096 + 15*256 + 16 + 4 = 12052.
	  */
	 static final int  PPT_COMMENT10 = 	           0x2EE0;      /* 12000 */
	 static final int  PPT_COMMENT10_A = 	   0x2EE1;      /* 12001 */
	 static final int  PPT_COMMENTINDEX10 = 	   0x2EE4;      /* 12004 */
	 static final int  PPT_COMMENTINDEX10_A = 	   0x2EE5;      /* 12005 */
	 static final int  PPT_CRYPTSESSION10CONTAINER = 	   0x2F14;      /* 12052 */
	 /**
	  * 0xF010 = 61456 is the only number here above 32767. A type held in a signed Java short
	  * equals it only after widening with & 0xFFFF; as a plain short the same bits read as -4080.
	  */
	 static final int  PPT_OFFICEARTCLIENTANCHOR_A = 	   0xF010;      /* 61456 */
}
