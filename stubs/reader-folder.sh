#!/usr/bin/env bash
# Makes a folder for the card reader's stand-in (stubs/native/reader.c): an S50 card with the
# transport keys (FFFFFFFFFFFF) and UID 11223344, an ID card, a CPU ID card's files, and the
# reader's serial number, battery value and admin password. Delete a file to take its card away.
set -e
dir=${1:?usage: stubs/reader-folder.sh DIR}
mkdir -p "$dir"
trailer='\xff\xff\xff\xff\xff\xff\xff\x07\x80\x69\xff\xff\xff\xff\xff\xff'
{
  printf '\x11\x22\x33\x44\x44\x08\x04\x00'; printf '\x00%.0s' {1..8}
  for sector in $(seq 0 15); do
    [ "$sector" -gt 0 ] && printf '\x00%.0s' {1..16}
    printf '\x00%.0s' {1..32}
    printf "$trailer"
  done
} > "$dir/s50.bin"
printf '%s\n' 张三 1 01 19491231 北京市东城区景山前街4号 11010519491231002X 北京市公安局东城分局 20100101 20300101 > "$dir/idcard.txt"
for file in 6002 6011 6012 6013 6021; do printf 'file %s of the card' "$file" > "$dir/$file"; done
printf '0123456789ABCDEF' > "$dir/sn"
printf '162' > "$dir/battery"
printf '123456' > "$dir/admin_pass"
echo "reader folder: $dir"
