/*
 * Turns numeric message codes into display text. An incoming ordinal picks a constant from the
 * cached values array, and getMsgStr switches on that constant. Each case either fills a localized
 * template, fetched through StrF.st with an R.string id, from the string and int argument arrays,
 * or returns fixed text, raw text, an empty string or null. getItem and getMsgStr are instance
 * methods, so callers reach them through the INSTANCE constant that getInstance returns. The
 * position of each constant in the declaration is its code, so the declaration order is the
 * contract with whatever sends the ordinals.
 */
package com.ralnevex.rar;

import com.cprextract.rarzip.R;

@SuppressWarnings("rawtypes")
public enum Messages{
	/**
	 * The ordinal of each constant is the number passed to getMsgStr. For example,
	 * UIERROR_SYSERRMSG is 0 and UIERROR_GENERALERRMSG is 1, so ordinal 1 yields "! " followed by
	 * the description. Inserting, removing or reordering a constant shifts the code of every
	 * constant after it.
	 */
	UIERROR_SYSERRMSG               ,
	UIERROR_GENERALERRMSG           ,
	UIERROR_INCERRCOUNT             ,
	UIERROR_CHECKSUM                ,
	UIERROR_CHECKSUMENC             ,
	UIERROR_CHECKSUMPACKED          ,
	UIERROR_BADPSW                  ,
	UIERROR_MEMORY                  ,
	UIERROR_FILEOPEN                ,
	UIERROR_FILECREATE              ,
	UIERROR_FILECLOSE               ,
	UIERROR_FILESEEK                ,
	UIERROR_FILEREAD                ,
	UIERROR_FILEWRITE               ,
	UIERROR_FILEDELETE              ,
	UIERROR_RECYCLEFAILED           ,
	UIERROR_FILERENAME              ,
	UIERROR_FILEATTR                ,
	UIERROR_FILECOPY                ,
	UIERROR_FILECOPYHINT            ,
	UIERROR_DIRCREATE               ,
	UIERROR_SLINKCREATE             ,
	UIERROR_HLINKCREATE             ,
	UIERROR_NOLINKTARGET            ,
	UIERROR_NEEDADMIN               ,
	UIERROR_ARCBROKEN               ,
	UIERROR_HEADERBROKEN            ,
	UIERROR_MHEADERBROKEN           ,
	UIERROR_FHEADERBROKEN           ,
	UIERROR_SUBHEADERBROKEN         ,
	UIERROR_SUBHEADERUNKNOWN        ,
	UIERROR_SUBHEADERDATABROKEN     ,
	UIERROR_RRDAMAGED               ,
	UIERROR_UNKNOWNMETHOD           ,
	UIERROR_UNKNOWNENCMETHOD        ,
	UIERROR_RENAMING                ,
	UIERROR_NEWERRAR                ,
	UIERROR_NOTSFX                  ,
	UIERROR_OLDTOSFX                ,
	UIERROR_WRONGSFXVER             ,
	UIERROR_HEADENCMISMATCH         ,
	UIERROR_DICTOUTMEM              ,
	UIERROR_USESMALLERDICT          ,
	UIERROR_MODIFYUNKNOWN           ,
	UIERROR_MODIFYOLD               ,
	UIERROR_MODIFYLOCKED            ,
	UIERROR_MODIFYVOLUME            ,
	UIERROR_NOTVOLUME               ,
	UIERROR_NOTFIRSTVOLUME          ,
	UIERROR_RECVOLLIMIT             ,
	UIERROR_RECVOLDIFFSETS          ,
	UIERROR_RECVOLALLEXIST          ,
	UIERROR_RECVOLFOUND             ,
	UIERROR_RECONSTRUCTING          ,
	UIERROR_RECVOLCANNOTFIX         ,
	UIERROR_OPFAILED                ,
	UIERROR_UNEXPEOF                ,
	UIERROR_BADARCHIVE              ,
	UIERROR_CMTBROKEN               ,
	UIERROR_INVALIDNAME             ,
	UIERROR_NEWRARFORMAT            ,
	UIERROR_NOTSUPPORTED            ,
	UIERROR_ENCRNOTSUPPORTED        ,
	UIERROR_RARZIPONLY              ,
	UIERROR_REPAIROLDFORMAT         ,
	UIERROR_NOFILESREPAIRED         ,
	UIERROR_NOFILESTOADD            ,
	UIERROR_NOFILESTODELETE         ,
	UIERROR_NOFILESTOEXTRACT        ,
	UIERROR_MISSINGVOL              ,
	UIERROR_NEEDPREVVOL             ,
	UIERROR_UNKNOWNEXTRA            ,
	UIERROR_CORRUPTEXTRA            ,
	UIERROR_NTFSREQUIRED            ,
	UIERROR_ZIPVOLSFX               ,
	UIERROR_FILERO                  ,
	UIERROR_TOOLARGESFX             ,
	UIERROR_NOZIPSFX                ,
	UIERROR_EMAIL                   ,
	UIERROR_ACLGET                  ,
	UIERROR_ACLBROKEN               ,
	UIERROR_ACLUNKNOWN              ,
	UIERROR_ACLSET                  ,
	UIERROR_STREAMBROKEN            ,
	UIERROR_STREAMUNKNOWN           ,
	UIERROR_INCOMPATSWITCH          ,
	UIERROR_PATHTOOLONG             ,
	UIERROR_DIRSCAN                 ,
	UIERROR_UOWNERGET               ,
	UIERROR_UOWNERBROKEN            ,
	UIERROR_UOWNERGETOWNERID        ,
	UIERROR_UOWNERGETGROUPID        ,
	UIERROR_UOWNERSET               ,
	UIERROR_ULINKREAD               ,
	UIERROR_ULINKEXIST              ,
	/**
	 * UIMSG_FIRST, UIWAIT_FIRST and UIEVENT_FIRST mark where each group of codes starts; getMsgStr
	 * returns null for all three.
	 */
	UIMSG_FIRST                     ,
	/**
	 * UIMSG_STRING makes getMsgStr return strMessage[0] as given, without any template.
	 */
	UIMSG_STRING                    , // extra parameter; do not translate.
	UIMSG_BUILD                     , // extra parameter
	UIMSG_RRSEARCH                  ,
	UIMSG_ANALYZEFILEDATA           ,
	UIMSG_RRFOUND                   ,
	UIMSG_RRNOTFOUND                ,
	UIMSG_RRDAMAGED                 ,
	UIMSG_BLOCKSRECOVERED           ,
	UIMSG_COPYINGDATA               ,
	UIMSG_AREADAMAGED               ,
	UIMSG_SECTORDAMAGED             ,
	UIMSG_SECTORRECOVERED           ,
	UIMSG_SECTORNOTRECOVERED        ,
	UIMSG_FOUND                     ,
	UIMSG_CORRECTINGNAME            ,
	UIMSG_BADARCHIVE                ,
	UIMSG_CREATING                  ,
	UIMSG_RENAMING                  ,
	UIMSG_RECVOLCALCCHECKSUM        ,
	UIMSG_RECVOLFOUND               ,
	UIMSG_RECVOLMISSING             ,
	UIMSG_MISSINGVOL                ,
	UIMSG_RECONSTRUCTING            ,
	UIMSG_CHECKSUM                  ,
	UIMSG_FAT32SIZE                 ,
	/**
	 * Codes from here to UIEVENT_FIRST are the wait prompts: disk full, file create error and bad
	 * password.
	 */
	UIWAIT_FIRST                    ,
	UIWAIT_DISKFULLNEXT             ,
	UIWAIT_FCREATEERROR             ,
	UIWAIT_BADPSW                   ,
	/**
	 * Event codes that close a phase return an empty string rather than null, so they stay
	 * distinct from codes that have no text at all.
	 */
	UIEVENT_FIRST                   ,
	UIEVENT_SEARCHDUPFILESSTART     ,
	UIEVENT_SEARCHDUPFILESEND       ,
	UIEVENT_CLEARATTRSTART          ,
	UIEVENT_CLEARATTRFILE           ,
	UIEVENT_DELADDEDSTART           ,
	UIEVENT_DELADDEDFILE            ,
	UIEVENT_FILESFOUND              ,
	UIEVENT_ERASEDISK               ,
	UIEVENT_FILESUMSTART            ,
	UIEVENT_FILESUMPROGRESS         ,
	UIEVENT_FILESUMEND              ,
	UIEVENT_PROTECTSTART            ,
	UIEVENT_PROTECTEND              ,
	UIEVENT_TESTADDEDSTART          ,
	UIEVENT_TESTADDEDEND            ,
	UIEVENT_RRTESTINGSTART          ,
	UIEVENT_RRTESTINGEND            ,
	UIEVENT_NEWARCHIVE              ,
	UIEVENT_NEWREVFILE              ,
	/**
	 * INSTANCE is the last constant and has no case in getMsgStr, so its own ordinal,
	 * msgArray.length - 1, returns null like any unmapped code.
	 */
	INSTANCE;

	/**
	 * Public, static and not final, so a change here alters the start of UIERROR_SYSERRMSG,
	 * UIMSG_SECTORRECOVERED and UIMSG_SECTORNOTRECOVERED text at once.
	 */
	public static String SYS_ERR_PREFIX = "• ";
	/**
	 * Cached once, because values() builds a new array on every call. Being public and not final,
	 * any caller can replace or change it, and getItem reads whatever it then holds.
	 */
	public static Messages[] msgArray = Messages.values();

	/**
	 * Bounds only the upper end: an ordinal at or above the constant count returns null, and a
	 * negative ordinal throws ArrayIndexOutOfBoundsException when the array is indexed.
	 */
	public Messages getItem(int ordinal){
		return ordinal>=msgArray.length? null : msgArray[ordinal];
	}

	/**
	 * Callers must pass an ordinal from 0 to msgArray.length - 1, because a null from getItem
	 * reaches the enum switch, which throws NullPointerException. Each case reads its own slots of
	 * strMessage and intMessage, so the arrays must be long enough for that code, and they can be
	 * null only for codes that read neither.
	 */
	public String getMsgStr(int ordinal, String[] strMessage, int[] intMessage){
		switch (getItem(ordinal)){
		// With strMessage[0] set to "Access denied", the result is "• Access denied".
		case UIERROR_SYSERRMSG:				//strMessage[0] - error description.
			return SYS_ERR_PREFIX+strMessage[0];
		case UIERROR_GENERALERRMSG:			//strMessage[0] - error description.
			return "! "+strMessage[0];

		// A break leaves the switch and reaches the final return null, so every code handled this
		// way has no text.
		case UIERROR_INCERRCOUNT:			break;

		// Slot numbers follow the layout the sender uses for each code, not a shared rule: here
		// the header is in slot 1, while the next-but-one case takes the file name from slot 0.
		case UIERROR_CHECKSUM:				//strMessage[1] - header.
			return String.format(StrF.st(R.string.error_checksum), strMessage[1]);
		case UIERROR_CHECKSUMENC:			//strMessage[1] - header.
			return String.format(StrF.st(R.string.error_checksum_enc), strMessage[1]);
		case UIERROR_CHECKSUMPACKED:		//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_checksum_packed), strMessage[0]);
		case UIERROR_BADPSW:				//strMessage[0] - only name for UIWAIT_BADPSW.
			return String.format(StrF.st(R.string.error_bad_psw), strMessage[0]);
		case UIERROR_MEMORY:
			return StrF.st(R.string.error_memory);
		case UIERROR_FILEOPEN:				//strMessage[1] - file name.
			return String.format(StrF.st(R.string.error_file_open), strMessage[1]);
		case UIERROR_FILECREATE:			//strMessage[1] - file name.
			return String.format(StrF.st(R.string.error_file_create), strMessage[1]);
		case UIERROR_FILECLOSE:				//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_file_close), strMessage[0]);
		case UIERROR_FILESEEK:				//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_file_seek), strMessage[0]);
		case UIERROR_FILEREAD:				//strMessage[1] - file name.
			return String.format(StrF.st(R.string.error_file_read), strMessage[1]);
		case UIERROR_FILEWRITE:				//strMessage[1] - file name.
			return String.format(StrF.st(R.string.error_file_write), strMessage[1]);
		case UIERROR_FILEDELETE:			//strMessage[1] - file name.
			return String.format(StrF.st(R.string.error_file_delete), strMessage[1]);
		case UIERROR_RECYCLEFAILED:			break;

		// Only slots 1 and 2 reach the template, so the error description in slot 0 never shows in
		// this message.
		case UIERROR_FILERENAME:			//strMessage[1] - old file name,strMessage[2] - new, strMessage[0] - error description.
			return String.format(StrF.st(R.string.error_file_rename), strMessage[1], strMessage[2]);
		case UIERROR_FILEATTR:				//strMessage[0] - file name.
			break;
		case UIERROR_FILECOPY:				//strMessage[1] - file name,strMessage[2] - new name.
			return String.format(StrF.st(R.string.error_file_copy), strMessage[1], strMessage[2]);
		case UIERROR_FILECOPYHINT:
			return StrF.st(R.string.error_file_copy_hint);

		case UIERROR_DIRCREATE:				//strMessage[1] - dir name.
			return String.format(StrF.st(R.string.error_dir_create), strMessage[1]);
		case UIERROR_SLINKCREATE:			//strMessage[1] - link name.
			return String.format(StrF.st(R.string.error_symlink_create), strMessage[1]);
		case UIERROR_HLINKCREATE:			//strMessage[0] - link name.
			return String.format(StrF.st(R.string.error_hardlink_create), strMessage[0]);

		case UIERROR_NOLINKTARGET:			break;

		case UIERROR_NEEDADMIN:				break;

		case UIERROR_ARCBROKEN:				//strMessage[0] - name.
			return String.format(StrF.st(R.string.error_arc_broken), strMessage[0]);
		case UIERROR_HEADERBROKEN:
			return StrF.st(R.string.error_header_broken);
		case UIERROR_MHEADERBROKEN:
			return StrF.st(R.string.error_main_header_broken);
		case UIERROR_FHEADERBROKEN:
			return StrF.st(R.string.error_file_header_broken);
		case UIERROR_SUBHEADERBROKEN:
			return StrF.st(R.string.error_subheader_broken);
		case UIERROR_SUBHEADERUNKNOWN:
			return StrF.st(R.string.error_subheader_unknown);
		case UIERROR_SUBHEADERDATABROKEN:	//strMessage[1] - file name.
			return String.format(StrF.st(R.string.error_subheader_data_broken), strMessage[1]);
		case UIERROR_RRDAMAGED:
			return StrF.st(R.string.error_rr_broken);

		case UIERROR_UNKNOWNMETHOD:			//strMessage[1] - name.
			return String.format(StrF.st(R.string.error_unknown_method), strMessage[1]);

		case UIERROR_UNKNOWNENCMETHOD:		//strMessage[1] - name.
			return String.format(StrF.st(R.string.error_unknown_enc_method), strMessage[1]);

		case UIERROR_RENAMING:				//strMessage[1] - file name,strMessage[2] - new name.
			return String.format(StrF.st(R.string.msg_renaming), strMessage[1], strMessage[2]);
		case UIERROR_NEWERRAR:
			return StrF.st(R.string.error_newer_rar);

		case UIERROR_NOTSFX:				break;

		case UIERROR_OLDTOSFX:				break;

		case UIERROR_WRONGSFXVER:			break;

		case UIERROR_HEADENCMISMATCH:
			return StrF.st(R.string.error_already_enc);
		// The ints are autoboxed to Integer, so the template's specifiers must accept integers, or
		// String.format throws IllegalFormatConversionException. Given {64, 128}, the dictionary
		// size is 64 and the memory needed is 128.
		case UIERROR_DICTOUTMEM:			//intMessage[0] - dictionary size, intMessage[1] - memory needed.
			return String.format(StrF.st(R.string.error_dict_memory), intMessage[0], intMessage[1]);
		case UIERROR_USESMALLERDICT:
			return StrF.st(R.string.error_use_smaller_dict);
		case UIERROR_MODIFYUNKNOWN:			//strMessage[1] - file name.
			return String.format(StrF.st(R.string.error_modify_unknown), strMessage[1]);
		case UIERROR_MODIFYOLD:				//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_modify_old), strMessage[0]);
		case UIERROR_MODIFYLOCKED:			//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_modify_locked), strMessage[0]);
		case UIERROR_MODIFYVOLUME:			//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_modify_volume), strMessage[0]);
		case UIERROR_NOTVOLUME:				//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_not_volume), strMessage[0]);
		case UIERROR_NOTFIRSTVOLUME:		//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_not_first_volume), strMessage[0]);
		case UIERROR_RECVOLLIMIT:			//intMessage[0] - max number of volumes.
			return String.format(StrF.st(R.string.error_recvol_limit), intMessage[0]);
		// Reads both slot 0 and slot 1, so strMessage needs at least two entries for this code.
		case UIERROR_RECVOLDIFFSETS:		//strMessage[0] - set ID.
			return String.format(StrF.st(R.string.error_recvol_diffsets), strMessage[0], strMessage[1]);
		case UIERROR_RECVOLALLEXIST:
			return StrF.st(R.string.error_nothing_to_reconstruct);
		// Uses the same msg_recvol_found template and slot as UIMSG_RECVOLFOUND.
		case UIERROR_RECVOLFOUND:			//intMessage[0] - number of volumes with recovery records.
			return String.format(StrF.st(R.string.msg_recvol_found), intMessage[0]);
		case UIERROR_RECONSTRUCTING:
			return StrF.st(R.string.msg_reconstructing);
		case UIERROR_RECVOLCANNOTFIX:
			return StrF.st(R.string.error_reconst_impossible);
		case UIERROR_OPFAILED:
			return StrF.st(R.string.error_operation_failed);
		case UIERROR_UNEXPEOF:
			return StrF.st(R.string.error_unexpected_eof);
		case UIERROR_BADARCHIVE:			//strMessage[0] - archive name
			return String.format(StrF.st(R.string.error_bad_archive), strMessage[0]);
		case UIERROR_CMTBROKEN:
			return StrF.st(R.string.error_cmt_broken);
		case UIERROR_INVALIDNAME:			//strMessage[1] - file name
			return String.format(StrF.st(R.string.error_invalid_name), strMessage[1]);
		case UIERROR_NEWRARFORMAT:
			return StrF.st(R.string.error_new_rar_format);
		case UIERROR_NOTSUPPORTED:			//strMessage[1] - file name.
			return String.format(StrF.st(R.string.error_not_supported), strMessage[1]);

		case UIERROR_ENCRNOTSUPPORTED:		//strMessage[1] - encryption algorithm.
			return String.format(StrF.st(R.string.error_encryption_not_supported), strMessage[1]);

		case UIERROR_RARZIPONLY:
			return StrF.st(R.string.error_rar_zip_only);

		case UIERROR_REPAIROLDFORMAT:
			return StrF.st(R.string.error_repair_old_format);
		case UIERROR_NOFILESREPAIRED:
			return StrF.st(R.string.error_no_files_repaired);
		case UIERROR_NOFILESTOADD:
			return StrF.st(R.string.error_no_files_to_add);
		case UIERROR_NOFILESTODELETE:
			return StrF.st(R.string.error_no_files_to_delete);
		case UIERROR_NOFILESTOEXTRACT:
			return StrF.st(R.string.error_no_files_to_extract);
		case UIERROR_MISSINGVOL:			//strMessage[0] - name.
			return String.format(StrF.st(R.string.error_missing_vol), strMessage[0]);

		case UIERROR_NEEDPREVVOL:			//strMessage[1] - previous volume name.
			return String.format(StrF.st(R.string.error_need_prev_vol), strMessage[1]);
		case UIERROR_UNKNOWNEXTRA:			//strMessage[1] - parameter.
			return String.format(StrF.st(R.string.error_unknown_extra), strMessage[1]);

		// Passes slots 1 and 2, so strMessage needs at least three entries for this code.
		case UIERROR_CORRUPTEXTRA:			//strMessage[1] - parameter
			return String.format(StrF.st(R.string.error_corrupt_extra), strMessage[1], strMessage[2]);

		case UIERROR_NTFSREQUIRED:			break;
		case UIERROR_ZIPVOLSFX:				break;
		case UIERROR_FILERO:				break;
		case UIERROR_TOOLARGESFX:			break;
		case UIERROR_NOZIPSFX:				break;
		case UIERROR_EMAIL:					break;

		case UIERROR_ACLGET:				break;
		case UIERROR_ACLBROKEN:				break;
		case UIERROR_ACLUNKNOWN:			break;
		case UIERROR_ACLSET:				break;
		case UIERROR_STREAMBROKEN:			break;
		case UIERROR_STREAMUNKNOWN:			break;
		case UIERROR_INCOMPATSWITCH:		break;

		// The three pieces are joined into one template argument. For example, {"/storage/x/", "",
		// "a.rar"} gives "/storage/x/a.rar". A null piece is joined as the text "null", so the
		// sender must fill all three slots.
		case UIERROR_PATHTOOLONG: //strMessage[0] - path + name, or path,strMessage[1] - space,strMessage[2] - name.
			return String.format(StrF.st(R.string.error_path_too_long), strMessage[0]+strMessage[1]+strMessage[2]);

		case UIERROR_DIRSCAN:						//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_dir_scan), strMessage[0]);

		case UIERROR_UOWNERGET:							break;
		case UIERROR_UOWNERBROKEN:						break;
		case UIERROR_UOWNERGETOWNERID:					break;
		case UIERROR_UOWNERGETGROUPID:					break;
		case UIERROR_UOWNERSET:							break;
		case UIERROR_ULINKREAD:							break;
		case UIERROR_ULINKEXIST:						break;
		case UIMSG_FIRST:								break;
		case UIMSG_STRING:							//strMessage[0] - message.
			return strMessage[0];
		case UIMSG_BUILD:							//strMessage[0] - version text.
			return String.format(StrF.st(R.string.msg_building), strMessage[0]);
		case UIMSG_RRSEARCH:
			return StrF.st(R.string.msg_rr_search);
		case UIMSG_ANALYZEFILEDATA:
			return StrF.st(R.string.msg_analyze_file_data);
		case UIMSG_RRFOUND:
			return StrF.st(R.string.msg_rr_found);
		case UIMSG_RRNOTFOUND:
			return StrF.st(R.string.msg_rr_not_found);
		// Shares the error_rr_broken template with UIERROR_RRDAMAGED, so both codes show the same
		// text.
		case UIMSG_RRDAMAGED:
			return StrF.st(R.string.error_rr_broken);
		case UIMSG_BLOCKSRECOVERED:			//intMessage[0] - recovered blocks, intMessage[1] - total damaged blocks.
			return String.format(StrF.st(R.string.msg_blocks_recovered), intMessage[0], intMessage[1]);

		case UIMSG_COPYINGDATA:
			return StrF.st(R.string.msg_copying_data);
		// Three ints fill the template in the order start sector, end sector, total sectors. For
		// example, {10, 20, 500} gives 10, 20 and 500.
		case UIMSG_AREADAMAGED:				//intMessage[0] - start sector, intMessage[1] - end sector, intMessage[2] - total sectors.
			return String.format(StrF.st(R.string.msg_area_damaged), intMessage[0], intMessage[1], intMessage[2]);

		case UIMSG_SECTORDAMAGED:			//intMessage[0] - lowest damaged sector, intMessage[1] - highest damaged sector, intMessage[2] - number of damaged sectors.
			return String.format(StrF.st(R.string.msg_sector_damaged), intMessage[0], intMessage[1], intMessage[2]);

		// Neither sector message takes arguments; each is the fixed template text behind
		// SYS_ERR_PREFIX.
		case UIMSG_SECTORRECOVERED:					return SYS_ERR_PREFIX+StrF.st(R.string.msg_sector_recovered);
		case UIMSG_SECTORNOTRECOVERED:				return SYS_ERR_PREFIX+StrF.st(R.string.msg_sector_not_recovered);
		case UIMSG_FOUND:							//strMessage[0] - file name.
			return String.format(StrF.st(R.string.msg_found), strMessage[0]);
		case UIMSG_CORRECTINGNAME:
			return StrF.st(R.string.msg_correcting_name);
		// Same template as UIERROR_BADARCHIVE, with the archive name in slot 0 as well.
		case UIMSG_BADARCHIVE:						//strMessage[0] - archive name
			return String.format(StrF.st(R.string.error_bad_archive), strMessage[0]);
		case UIMSG_CREATING:						//strMessage[0] - file name.
			return String.format(StrF.st(R.string.msg_creating), strMessage[0]);
		// Uses the same msg_renaming template as UIERROR_RENAMING, but reads slots 0 and 1 instead
		// of 1 and 2.
		case UIMSG_RENAMING:						//strMessage[0] - old file name,strMessage[1] - new.
			return String.format(StrF.st(R.string.msg_renaming), strMessage[0], strMessage[1]);
		case UIMSG_RECVOLCALCCHECKSUM:
			return StrF.st(R.string.msg_recvol_calc_checksum);
		case UIMSG_RECVOLFOUND:						//intMessage[0] - number of volumes with recovery records.
			return String.format(StrF.st(R.string.msg_recvol_found), intMessage[0]);
		case UIMSG_RECVOLMISSING:					//intMessage[0] - number of missing volumes needed for reconstruction.
			return String.format(StrF.st(R.string.msg_recvol_missing), intMessage[0]);
		case UIMSG_MISSINGVOL:						//strMessage[0] - name.
			return String.format(StrF.st(R.string.msg_cannot_find_volume), strMessage[0]);
		case UIMSG_RECONSTRUCTING:
			return StrF.st(R.string.msg_reconstructing);
		// Uses the error_checksum template of UIERROR_CHECKSUM, but takes its argument from slot 0
		// rather than slot 1.
		case UIMSG_CHECKSUM:						//strMessage[0] - file name.
			return String.format(StrF.st(R.string.error_checksum), strMessage[0]);
		case UIMSG_FAT32SIZE:						break;
		case UIWAIT_FIRST:							break;
		case UIWAIT_DISKFULLNEXT:
			return StrF.st(R.string.msg_media_full_next);
		// Same template as UIERROR_FILECREATE, but the file name comes from slot 0 rather than
		// slot 1.
		case UIWAIT_FCREATEERROR:
			return String.format(StrF.st(R.string.error_file_create), strMessage[0]);
		case UIWAIT_BADPSW:							//strMessage[0] - only name for UIWAIT_BADPSW.
			return String.format(StrF.st(R.string.error_bad_psw), strMessage[0]);
		case UIEVENT_FIRST:							break;
		case UIEVENT_SEARCHDUPFILESSTART:
			return StrF.st(R.string.msg_search_duplicate_files);
		case UIEVENT_SEARCHDUPFILESEND:				return "";
		case UIEVENT_CLEARATTRSTART:				break;
		case UIEVENT_CLEARATTRFILE:					break;
		case UIEVENT_DELADDEDSTART:
			return StrF.st(R.string.deleting);
		// Returns the name of the file being deleted as it is; the UIEVENT_DELADDEDSTART case
		// above supplies the heading text.
		case UIEVENT_DELADDEDFILE:					return strMessage[0];
		case UIEVENT_FILESFOUND:					//intMessage[0] - files count
			return String.format(StrF.st(R.string.msg_files_found), intMessage[0]);
		case UIEVENT_ERASEDISK:						break;
		// The start and end of the checksum pass return an empty string; only the progress event
		// has text, built from the file count in intMessage[0].
		case UIEVENT_FILESUMSTART:					return "";
		case UIEVENT_FILESUMPROGRESS:				//intMessage[0] - files count
			return String.format(StrF.st(R.string.msg_calc_checksum), intMessage[0]);
		case UIEVENT_FILESUMEND:					return "";
		// Starting and testing the recovery record show a fixed template, while their matching end
		// events return an empty string.
		case UIEVENT_PROTECTSTART:
			return StrF.st(R.string.rr_adding);
		case UIEVENT_PROTECTEND:					return "";
		case UIEVENT_TESTADDEDSTART:				return "";
		case UIEVENT_TESTADDEDEND:					return "";
		case UIEVENT_RRTESTINGSTART:
			return StrF.st(R.string.rr_testing);
		case UIEVENT_RRTESTINGEND:					return "";
		case UIEVENT_NEWARCHIVE:					break;
		case UIEVENT_NEWREVFILE:					break;
		}

		// Reached only through a break case; every case that produces text returns it directly.
		return null;
	}

	/**
	 * Enum constants are single instances, so this always returns the same object, and it serves
	 * as the entry point for the instance methods getItem and getMsgStr.
	 */
	public static Messages getInstance() {
		return INSTANCE;
	}
}
