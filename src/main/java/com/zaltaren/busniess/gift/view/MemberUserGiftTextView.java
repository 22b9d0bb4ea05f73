package com.zaltaren.busniess.gift.view;

import androidx.appcompat.widget.AppCompatTextView;

import com.zaltaren.busniess.gift.entity.GiftUserInfo;

/**
 * Text view that also stores a GiftUserInfo; it only keeps it and hands it back.
 */
public class MemberUserGiftTextView extends AppCompatTextView {

    private GiftUserInfo memberGiftUser;

    public void setMemberGiftUser(GiftUserInfo memberGiftUser){
        this.memberGiftUser = memberGiftUser;
    }

    public GiftUserInfo getMemberGiftUser(){
        return memberGiftUser;
    }

    protected MemberUserGiftTextView() {
        super(null);
    }

}
